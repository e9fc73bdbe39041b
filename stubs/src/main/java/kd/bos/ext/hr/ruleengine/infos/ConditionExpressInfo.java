package kd.bos.ext.hr.ruleengine.infos;

/** Stand-in for the rule engine's brackets and logical link ("and"/"or") of one condition row. */
public class ConditionExpressInfo {
    private String leftBracket;
    private String rightBracket;
    private String logical;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
