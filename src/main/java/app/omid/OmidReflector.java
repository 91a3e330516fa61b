/*
 * Looks up the OMID SDK classes, enum constants and methods by name once, in the static
 * initializer, and keeps them in static fields so the SDK is used without a compile-time
 * dependency. Lookup is all or nothing: if any class, constant or method is missing, every field
 * is set back to null and isAvailable is false. Callers run SDK methods through invoke, which
 * turns a missing method or class and any thrown exception into a failed HttpResult carrying an
 * AdError. addFriendlyObstruction and createAdSessionConfiguration are thin wrappers that pass the
 * matching Method, result type and receiver to invoke.
 */
package app.omid;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

import error.AdError;
import error.ErrorCode;

import exception.UnknownTypeException;

import http.HttpResult;

/**
 * A class which holds dynamically reflected OMID symbols and contains objects
 * for working with OMID. If OMID SDK is not present in the app, then {@link
 * #isAvailable} will be <code>false</code> and all reflected symbols will be
 * <code>null</code>.
 *
 */
public class OmidReflector {

    /**
     * Classes resolved with Class.forName; each is null unless the whole static lookup succeeded,
     * and several serve as parameter types when the methods below are resolved.
     */
    @Nullable
    public static Class<?> omidClass;
    @Nullable
    public static Class<?> partnerClass;
    @Nullable
    public static Class<?> verificationScriptResourceClass;
    @Nullable
    public static Class<?> adSessionContextClass;
    @Nullable
    public static Class<?> adSessionConfigurationClass;
    @Nullable
    public static Class<?> adSessionClass;
    @Nullable
    public static Class<?> adEventsClass;
    @Nullable
    public static Class<?> mediaEventsClass;
    @Nullable
    public static Class<?> creativeTypeClass;
    @Nullable
    public static Class<?> impressionTypeClass;
    @Nullable
    public static Class<?> ownerClass;
    @Nullable
    public static Class<?> friendlyObstructionPurposeClass;
    @Nullable
    public static Class<?> playerStateClass;
    @Nullable
    public static Class<?> interactionTypeClass;

    // creative type
    @Nullable
    public static Object nativeDisplayCreativeType;
    /**
     * Enum constants fetched through findEnumConstant, so they are typed as Object and passed
     * straight into reflective calls such as createAdSessionConfiguration.
     */
    @Nullable
    public static Object videoCreativeType;

    // impression type
    @Nullable
    public static Object onePixelImpressionType;
    @Nullable
    public static Object viewableImpressionType;
    @Nullable
    public static Object otherImpressionType;

    // owner
    @Nullable
    public static Object noneOwner;
    /**
     * createAdSessionConfiguration takes one Owner value for the impression and one for media
     * events.
     */
    @Nullable
    public static Object nativeOwner;

    // purpose
    @Nullable
    public static Object videoControlsPurpose;
    /**
     * These names are upper case, unlike the other constants, and findEnumConstant compares them
     * exactly against each constant's toString.
     */
    @Nullable
    public static Object closeAdPurpose;
    @Nullable
    public static Object notVisiblePurpose;
    @Nullable
    public static Object otherPurpose;

    // player state
    @Nullable
    public static Object collapsedPlayerState;
    @Nullable
    public static Object expandedPlayerState;

    //interaction type
    @Nullable
    public static Object clickInteractionType;

    //Omid
    @Nullable
    public static Method getVersionMethod;
    /**
     * Handles come from getMethod, which finds only public methods with exactly the listed
     * parameter types; static ones such as activate and createPartner are invoked with a null
     * receiver.
     */
    @Nullable
    public static Method activateMethod;

    //Partner
    @Nullable
    public static Method createPartnerMethod;

    //VerificationScriptResource
    @Nullable
    public static Method createVerificationScriptResourceWithParametersMethod;
    @Nullable
    public static Method createVerificationScriptResourceWithoutParametersMethod;

    //AdSessionContext
    @Nullable
    public static Method createNativeAdSessionContextMethod;

    //AdSessionConfiguration
    @Nullable
    public static Method createAdSessionConfigurationMethod;

    //AdSession
    @Nullable
    public static Method createAdSessionMethod;
    /**
     * Instance methods of an AdSession; invoke must get that session object as its receiver, as
     * addFriendlyObstruction passes it.
     */
    @Nullable
    public static Method createAdEventsMethod;
    @Nullable
    public static Method createMediaEventsMethod;
    @Nullable
    public static Method registerAdViewMethod;
    @Nullable
    public static Method addFriendlyObstructionMethod;
    @Nullable
    public static Method adSessionStartMethod;
    @Nullable
    public static Method adSessionFinishMethod;

    //AdEvent
    @Nullable
    public static Method loadedMethod;
    /**
     * OmidImpressionTask calls this with its target as receiver; since it is resolved on the
     * AdEvents class, any other receiver makes invoke report a failure.
     */
    @Nullable
    public static Method impressionOccurredMethod;

    // MediaEvents
    @Nullable
    public static Method mediaStartMethod;
    @Nullable
    public static Method firstQuartileMethod;
    @Nullable
    public static Method midpointMethod;
    @Nullable
    public static Method thirdQuartileMethod;
    @Nullable
    public static Method completeMethod;
    @Nullable
    public static Method pauseMethod;
    @Nullable
    public static Method resumeMethod;
    @Nullable
    public static Method bufferStartMethod;
    @Nullable
    public static Method bufferFinishMethod;
    @Nullable
    public static Method volumeChangeMethod;
    /**
     * MediaEvents handles whose arguments are SDK enum values, such as the PlayerState and
     * InteractionType constants above.
     */
    @Nullable
    public static Method playerStateChangeMethod;
    @Nullable
    public static Method adUserInteractionMethod;

    /**
     * Assigned exactly once at the end of the static block from a local flag, because a final
     * static field cannot be assigned in both the try and the catch.
     */
    public static final boolean isAvailable;

    static {
        boolean available = true;
        // All lookups share one try, so the first missing class, constant or method skips every
        // later lookup and jumps to the catch.
        try {
            omidClass = Class.forName("com.iab.omid.library.linecorp1.Omid");
            partnerClass = Class.forName("com.iab.omid.library.linecorp1.adsession.Partner");
            verificationScriptResourceClass = Class.forName("com.iab.omid.library.linecorp1.adsession.VerificationScriptResource");
            adSessionContextClass = Class.forName("com.iab.omid.library.linecorp1.adsession.AdSessionContext");
            adSessionConfigurationClass = Class.forName("com.iab.omid.library.linecorp1.adsession.AdSessionConfiguration");
            adSessionClass = Class.forName("com.iab.omid.library.linecorp1.adsession.AdSession");
            adEventsClass = Class.forName("com.iab.omid.library.linecorp1.adsession.AdEvents");
            mediaEventsClass = Class.forName("com.iab.omid.library.linecorp1.adsession.media.MediaEvents");
            creativeTypeClass = Class.forName("com.iab.omid.library.linecorp1.adsession.CreativeType");
            impressionTypeClass = Class.forName("com.iab.omid.library.linecorp1.adsession.ImpressionType");
            ownerClass = Class.forName("com.iab.omid.library.linecorp1.adsession.Owner");
            friendlyObstructionPurposeClass = Class.forName("com.iab.omid.library.linecorp1.adsession.FriendlyObstructionPurpose");
            playerStateClass = Class.forName("com.iab.omid.library.linecorp1.adsession.media.PlayerState");
            interactionTypeClass = Class.forName("com.iab.omid.library.linecorp1.adsession.media.InteractionType");

            // creative type
            nativeDisplayCreativeType = findEnumConstant(creativeTypeClass, "nativeDisplay");
            // findEnumConstant throws when a name is absent, so an SDK lacking any one of these
            // constants also counts as unavailable.
            videoCreativeType = findEnumConstant(creativeTypeClass, "video");

            // impression type
            onePixelImpressionType = findEnumConstant(impressionTypeClass, "onePixel");
            viewableImpressionType = findEnumConstant(impressionTypeClass, "viewable");
            otherImpressionType = findEnumConstant(impressionTypeClass, "other");

            // owner
            noneOwner = findEnumConstant(ownerClass, "none");
            nativeOwner = findEnumConstant(ownerClass, "native");

            // purpose
            videoControlsPurpose = findEnumConstant(friendlyObstructionPurposeClass, "VIDEO_CONTROLS");
            closeAdPurpose = findEnumConstant(friendlyObstructionPurposeClass, "CLOSE_AD");
            notVisiblePurpose = findEnumConstant(friendlyObstructionPurposeClass, "NOT_VISIBLE");
            otherPurpose = findEnumConstant(friendlyObstructionPurposeClass, "OTHER");

            // player state
            collapsedPlayerState = findEnumConstant(playerStateClass, "collapsed");
            expandedPlayerState = findEnumConstant(playerStateClass, "expanded");

            // interaction type
            clickInteractionType = findEnumConstant(interactionTypeClass, "click");

            //Omid
            getVersionMethod = omidClass.getMethod("getVersion");
            activateMethod = omidClass.getMethod("activate", Context.class);

            //Partner
            createPartnerMethod = partnerClass.getMethod("createPartner", String.class, String.class);

            //VerificationScriptResource
            createVerificationScriptResourceWithParametersMethod = verificationScriptResourceClass.getMethod("createVerificationScriptResourceWithParameters", String.class, URL.class, String.class);
            createVerificationScriptResourceWithoutParametersMethod = verificationScriptResourceClass.getMethod("createVerificationScriptResourceWithoutParameters", URL.class);

            //AdSessionContext
            createNativeAdSessionContextMethod = adSessionContextClass.getMethod("createNativeAdSessionContext", partnerClass, String.class, List.class, String.class, String.class);

            //AdSessionConfiguration
            createAdSessionConfigurationMethod = adSessionConfigurationClass.getMethod(
                    "createAdSessionConfiguration",
                    creativeTypeClass,
                    impressionTypeClass,
                    ownerClass,
                    ownerClass,
                    boolean.class
            );

            //AdSession
            createAdSessionMethod = adSessionClass.getMethod("createAdSession", adSessionConfigurationClass, adSessionContextClass);
            createAdEventsMethod = adEventsClass.getMethod("createAdEvents", adSessionClass);
            createMediaEventsMethod = mediaEventsClass.getMethod("createMediaEvents", adSessionClass);
            registerAdViewMethod = adSessionClass.getMethod("registerAdView", View.class);
            addFriendlyObstructionMethod = adSessionClass.getMethod("addFriendlyObstruction", View.class, friendlyObstructionPurposeClass, String.class);
            adSessionStartMethod = adSessionClass.getMethod("start");
            adSessionFinishMethod = adSessionClass.getMethod("finish");

            //AdEvent
            loadedMethod = adEventsClass.getMethod("loaded");
            impressionOccurredMethod = adEventsClass.getMethod("impressionOccurred");

            //MediaEvents
            mediaStartMethod = mediaEventsClass.getMethod("start", float.class, float.class);
            firstQuartileMethod = mediaEventsClass.getMethod("firstQuartile");
            midpointMethod = mediaEventsClass.getMethod("midpoint");
            thirdQuartileMethod = mediaEventsClass.getMethod("thirdQuartile");
            completeMethod = mediaEventsClass.getMethod("complete");
            pauseMethod = mediaEventsClass.getMethod("pause");
            resumeMethod = mediaEventsClass.getMethod("resume");
            bufferStartMethod = mediaEventsClass.getMethod("bufferStart");
            bufferFinishMethod = mediaEventsClass.getMethod("bufferFinish");
            // only checks that the method exists
            mediaEventsClass.getMethod("skipped");
            volumeChangeMethod = mediaEventsClass.getMethod("volumeChange", float.class);
            playerStateChangeMethod = mediaEventsClass.getMethod("playerStateChange", playerStateClass);
            adUserInteractionMethod = mediaEventsClass.getMethod("adUserInteraction", interactionTypeClass);
        } catch (Exception error) {
            // Fields assigned before the failing lookup would otherwise keep their values, so
            // everything is cleared to keep lookup all or nothing; invoke then answers
            // OMID_METHOD_MISSING.
            omidClass = null;
            partnerClass = null;
            verificationScriptResourceClass = null;
            adSessionContextClass = null;
            adSessionConfigurationClass = null;
            adSessionClass = null;
            adEventsClass = null;
            mediaEventsClass = null;
            creativeTypeClass = null;
            impressionTypeClass = null;
            ownerClass = null;
            friendlyObstructionPurposeClass = null;
            playerStateClass = null;
            interactionTypeClass = null;

            // creative type
            nativeDisplayCreativeType = null;
            videoCreativeType = null;

            // impression type
            onePixelImpressionType = null;
            viewableImpressionType = null;
            otherImpressionType = null;

            // owner
            noneOwner = null;
            nativeOwner = null;

            // purpose
            videoControlsPurpose = null;
            closeAdPurpose = null;
            notVisiblePurpose = null;
            otherPurpose = null;

            // player state
            collapsedPlayerState = null;
            expandedPlayerState = null;

            // interaction type
            clickInteractionType = null;

            //Omid
            getVersionMethod = null;
            activateMethod = null;

            //Partner
            createPartnerMethod = null;

            //VerificationScriptResource
            createVerificationScriptResourceWithParametersMethod = null;
            createVerificationScriptResourceWithoutParametersMethod = null;

            //AdSessionContext
            createNativeAdSessionContextMethod = null;

            //AdSessionConfiguration
            createAdSessionConfigurationMethod = null;

            //AdSession
            createAdSessionMethod = null;
            createAdEventsMethod = null;
            createMediaEventsMethod = null;
            registerAdViewMethod = null;
            addFriendlyObstructionMethod = null;
            adSessionStartMethod = null;
            adSessionFinishMethod = null;

            //AdEvent
            loadedMethod = null;
            impressionOccurredMethod = null;

            //MediaEvents
            mediaStartMethod = null;
            firstQuartileMethod = null;
            midpointMethod = null;
            thirdQuartileMethod = null;
            completeMethod = null;
            pauseMethod = null;
            resumeMethod = null;
            bufferStartMethod = null;
            bufferFinishMethod = null;
            volumeChangeMethod = null;
            playerStateChangeMethod = null;
            adUserInteractionMethod = null;

            available = false;
        }
        isAvailable = available;
    }

    /**
     * Matches by toString rather than name, with an exact, case-sensitive comparison, and returns
     * the first match. If type is not an enum, getEnumConstants returns null and the loop throws a
     * NullPointerException, which the static block catches like any other lookup failure. A name
     * with no match raises UnknownTypeException with OMID_ENUM_CONSTANT_MISSING and the name.
     */
    @NonNull
    public static Object findEnumConstant(@NonNull Class<?> type, @NonNull String name)
            throws UnknownTypeException
    {
        for (Object o : type.getEnumConstants()) {
            if (o.toString().equals(name)) {
                return o;
            }
        }
        throw new UnknownTypeException(ErrorCode.OMID_ENUM_CONSTANT_MISSING, name);
    }

    /**
     * Runs addFriendlyObstruction on the given session; a null reason is passed on as is. Fails
     * with OMID_METHOD_MISSING without the SDK, and with OMID_INVOCATION_FAILED if adSession is
     * not an AdSession or the SDK throws.
     */
    @NonNull
    public static HttpResult<Void> addFriendlyObstruction(
            @NonNull Object adSession,
            @NonNull View view,
            @NonNull Object purpose,
            @Nullable String reason
    ) {
        return invoke(
                OmidReflector.addFriendlyObstructionMethod,
                void.class,
                adSession,
                view,
                purpose,
                reason
        );
    }

    /**
     * Calls the static factory, so the receiver is null, and types the result by
     * adSessionConfigurationClass, which is only known at runtime, hence the wildcard. The boolean
     * is boxed into the varargs array and unboxed by Method.invoke to fit the primitive parameter.
     */
    @NonNull
    public static HttpResult<?> createAdSessionConfiguration(
            @NonNull Object creativeType,
            @NonNull Object impressionType,
            @NonNull Object ownerImpressionService,
            @NonNull Object ownerMediaEvents,
            boolean isolateVerificationScripts
    ) {
        return invoke(
                OmidReflector.createAdSessionConfigurationMethod,
                OmidReflector.adSessionConfigurationClass,
                null,
                creativeType,
                impressionType,
                ownerImpressionService,
                ownerMediaEvents,
                isolateVerificationScripts
        );
    }

    /**
     * 예외를 결과에 접수하면서 함수를 실행한다.
     *
     * @param method 실행할 Method.
     * @param type 함수에 돌려주는 값의 종류.
     * @param instance Method에 입력할 receiver.
     * @param args 함수에 넣을 매개 변수들.
     * @param <T> 실행하는 함수의 결과로 돌아온 값. 오류가 일어난 경우는 null.
     * @return 함수 실행의 결과. 오류가 일어난 경우는 실패한 결과로 돌려준다.
     */
    @NonNull
    public static <T> HttpResult<T> invoke(
            @Nullable Method method,
            @Nullable Class<T> type,
            @Nullable Object instance,
            @Nullable Object... args
    ) {
        // Checked before the type, so when the handle and the class are both null, as in
        // createAdSessionConfiguration without the SDK, the error is OMID_METHOD_MISSING.
        if (method == null) {
            AdError error = new AdError(ErrorCode.OMID_METHOD_MISSING);
            return HttpResult.failure(error);
        }
        // Reached only when a handle exists but the result class is null; void.class counts as a
        // non-null type here.
        if (type == null) {
            AdError error = new AdError(ErrorCode.OMID_CLASS_MISSING);
            return HttpResult.failure(error);
        }
        try {
            // A wrong receiver or wrong argument types raise IllegalArgumentException, and an
            // exception inside the SDK arrives wrapped in InvocationTargetException; both end in
            // the catch below.
            Object result = method.invoke(instance, args);
            // A void method yields null and void.class.cast(null) returns null, so void calls
            // succeed with a null value; a result of another class throws ClassCastException,
            // which also becomes a failure.
            T cast = type.cast(result);
            return HttpResult.success(cast);
        } catch (Exception exception) {
            // The caught exception is attached to the AdError rather than rethrown, so every call
            // returns a result object.
            AdError error = new AdError(ErrorCode.OMID_INVOCATION_FAILED, exception);
            return HttpResult.failure(error);
        }
    }
}
