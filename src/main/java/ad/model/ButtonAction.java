/*
 * Button actions, each with a fixed integer code from 0 to 4.
 */
package ad.model;

public enum ButtonAction {
  NONE(0),
  PAUSE_RESUME(1),
  REDIRECT(2),
  PLAY_IN_FULLSCREEN(3),
  TOGGLE_SOUND(4);

  public final int value;

  ButtonAction(int value) {
    this.value = value;
  }

}
