// Stand-in for Branch (io.branch), whose hosted link service can't be reached here: an error.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
