/* Stand-in (see OtpTextView): told of each edit, and of the whole OTP once it is typed in. */
package in.aabhasjindal.otptextview;

public interface OTPListener {
    void onInteractionListener();

    void onOTPComplete(String otp);
}
