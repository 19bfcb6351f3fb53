/*
 * Fixed set of named auth states, built as shared constants that each carry a label and a group
 * number: 0 for the five result states, 1 for the six page states and 2 for the six protocol-step
 * states. The class defines no equals, so states compare by identity and only these constants
 * match each other.
 */
package app.auth.ui;

public final class AuthState {
    public static final AuthState authActive = new AuthState("eAuthActive",0);
    public static final AuthState authGood = new AuthState("eAuthGood",0);
    public static final AuthState authBad = new AuthState("eAuthBad",0);
    public static final AuthState authAbort = new AuthState("eAuthAbort",0);
    public static final AuthState authComplete = new AuthState("eAuthComplete",0);

    public static final AuthState textPage = new AuthState("eTextPage",1);
    public static final AuthState textPageCont = new AuthState("eTextPageCont",1);
    public static final AuthState inputPage = new AuthState("eInputPage",1);
    public static final AuthState progressPage = new AuthState("eProgressPage",1);
    public static final AuthState otpInputPage = new AuthState("eOTPInputPage",1);
    public static final AuthState securIdPage = new AuthState("eSecurIDPage",1);

    public static final AuthState init = new AuthState("eInit",2);
    public static final AuthState sentUA = new AuthState("eSentUA",2);
    public static final AuthState sentM1 = new AuthState("eSentM1",2);
    public static final AuthState success = new AuthState("eSuccess",2);
    public static final AuthState fail = new AuthState("eFail",2);
    public static final AuthState error = new AuthState("eError",2);

    public final int group;
    public final String label;

    /**
     * The constructor is public, so a new AuthState with an existing label is still a different
     * object from the matching constant.
     */
    public AuthState(String name,int group) {
        this.group = group;
        this.label = name;

    }

    @Override
    public String toString() {
        // Every group, unknown ones included, returns the label, so authAbort prints as
        // "eAuthAbort".
        switch (this.group){
            case 0:
                return label;
            case 1:
                return label;
            case 2:
                return label;
            default:
                return label;
        }
    }

}
