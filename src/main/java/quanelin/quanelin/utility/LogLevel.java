/*
 * Log levels, each carrying a MiniMessage prefix. A prefix ends in an open colour tag, so the
 * message after it takes that colour.
 */
package quanelin.quanelin.utility;

public enum LogLevel {
    INFO("<#26C4FF>[Quanelin-INFO] <gray>"),
    ERROR("<#DA0404>[Quanelin-ERR]</#DA0404> <gray>"),
    DEBUG("<#8FDA04>[Quanelin-DEBUG]</#8FDA04> <gray>"),
    WARNING("<#FFD726>[Quanelin-WARNING] <gold>"),
    SUCCESS("<#B0FF4C>[Quanelin-SUCCESS] <green>");

    private final String type;

    LogLevel(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
