package kd.bos.form;

/** Stand-in for the form platform's tip shown at a field (success true clears it). */
public class FieldTip {
    /** Where a tip applies. */
    public enum FieldTipsTypes {
        scope, others
    }

    /** How serious a tip is. */
    public enum FieldTipsLevel {
        Info, Warning, Error
    }

    private String fieldKey;
    private String tip;
    private boolean success;
    private FieldTipsTypes tipsType;
    private FieldTipsLevel level;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public FieldTipsTypes getTipsType() {
        return tipsType;
    }

    public void setTipsType(FieldTipsTypes tipsType) {
        this.tipsType = tipsType;
    }

    public FieldTipsLevel getLevel() {
        return level;
    }

    public void setLevel(FieldTipsLevel level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return fieldKey + (success ? " cleared" : " (" + level + "): " + tip);
    }
}
