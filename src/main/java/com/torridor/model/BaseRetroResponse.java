package com.torridor.model;

/**
 * The type Base retro response.
 *
 * @param <model> the type parameter
 */
public class BaseRetroResponse<model> {

    private String message;
    /**
     * Primitive, so it reads false whenever nothing assigns it.
     */
    private boolean status;
    /**
     * The payload type is fixed by the caller's type argument. This class never checks it.
     */
    private model result;

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public model getResult() {
        return result;
    }
}
