package app.history;

import com.lanmero.util.FilterCreater;

/**
 * One undo/redo step: the kind of entity it belongs to ("global" for the whole picture or
 * template), the action, the value to restore (for RECREATE, the saved state) and an optional
 * label.
 */
public class ActionEntity {
    private String entityType;
    private FilterCreater.ActionType actionType;
    private String value;
    private String message;

    public ActionEntity() {
    }

    public ActionEntity(String entityType) {
        this.entityType = entityType;
    }

    public void setAction(FilterCreater.ActionType actionType, String value) {
        this.actionType = actionType;
        this.value = value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEntityType() {
        return entityType;
    }

    public FilterCreater.ActionType getActionType() {
        return actionType;
    }

    public String getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
