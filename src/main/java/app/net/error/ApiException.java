/*
 * An exception that carries a message and an error code. getMessage returns the stored message
 * because none is passed to the superclass.
 */
package app.net.error;

public class ApiException extends Exception {
    private String message;
    private String errorCode;
    public ApiException(String errorMessage, String errorCode){
        this.message = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorCode(){
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
