package chat;

/**
 * Who a chat message goes to: one person, everyone or the panelists. The value is stored in the
 * message table's isToAll column.
 */
public enum ChatType {
    TYPE_NORMAL(0),
    TYPE_ALL(1),
    TYPE_PANELIST(2);

    private final int value;

    ChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ChatType fromValue(int value) {
        for (ChatType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return TYPE_NORMAL;
    }
}
