/*
 * Immutable message made of a level, title, code and optional text.
 */
package app.html;

public final class MessageInfo {
    private int level;
    private String title;
    private String code;
    private String message;

    MessageInfo(int level, String title, String code, String message) {
        this.level = level;
        this.title = title;
        this.code = code;
        this.message = message;
    }

    public final int getLevel() {
        return level;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        // Example: title "Error", code "E1" and no message give "Error [E1]"; with the message
        // "bad" it is "Error [E1] bad".
        return (message != null) ? title + " [" + code + "] " + message :
                title + " [" + code + "]";
    }
}
