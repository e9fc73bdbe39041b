package kd.wtc.wtbd.common.vo.takeconfig;

/**
 * One cell of the card-point grid of a take-card config: its index (row * 4 + column), its value
 * ("1" on, "2" off, "0" not applicable, or the period label) and whether it is locked.
 */
public class CardPointVo {
    /**
     * index = row * 4 + column; for example, row 2, column 1 is 9.
     */
    private int index;
    private String value;
    /**
     * Boxed, so an unset lock reads null rather than false.
     */
    private Boolean disable;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getDisable() {
        return disable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }
}
