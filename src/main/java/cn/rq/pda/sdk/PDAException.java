package cn.rq.pda.sdk;

/**
 * Thrown when a call to the PDA's scan service fails or gets no reply.
 */
public class PDAException extends RuntimeException {

    public PDAException(String message) {
        super(message);
    }

    public PDAException(Throwable cause) {
        super(cause);
    }
}
