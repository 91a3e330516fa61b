package app.beacon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.render.PendingGate;

/** Extend this and send() to define an HTTP request to be run by the scheduler/at a specified priority. */
public abstract class BeaconRequest {
  @NonNull public final RequestType type;
  /**
   * Its pending flag is cleared under its own lock when the request succeeds or is given up.
   */
  @Nullable public final PendingGate gate;

  /** Issues an HTTP request. Returns true on success. May throw. */
  public abstract boolean send() throws Exception;

  public void release() {
    PendingGate gate = this.gate;
    if (gate != null) {
      synchronized (gate.lock) {
        gate.pending = false;
      }
    }
  }

  /** RequestTypes and their priority codes. */
  public enum RequestType {
    /**
     * Lower codes are picked first; items with equal codes keep their queue order.
     */
    AdBeaconRequest(1),
    VastBeaconRequest(1),
    AdRequest(2),
    OmidJsLibRequest(3),
    MediaUserAttributeRequest(4),
    ErrorBeaconRequest(5);

    public final int code;

    RequestType(int code) {
      this.code = code;
    }
  }

  public BeaconRequest(@NonNull RequestType type) {
    // Requests built this way have no gate.
    this(type, null);
  }

  public BeaconRequest(@NonNull RequestType type, @Nullable PendingGate gate) {
    this.type = type;
    this.gate = gate;
  }
}
