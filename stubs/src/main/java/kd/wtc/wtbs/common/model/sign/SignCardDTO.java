package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

/** Working replacement of the maker's punch record: its local and UTC time. */
public class SignCardDTO {
    private Date signDateTime;
    private Date signDateTimeUtc;

    public Date getSignDateTime() {
        return signDateTime;
    }

    public void setSignDateTime(Date signDateTime) {
        this.signDateTime = signDateTime;
    }

    public Date getSignDateTimeUtc() {
        return signDateTimeUtc;
    }

    public void setSignDateTimeUtc(Date signDateTimeUtc) {
        this.signDateTimeUtc = signDateTimeUtc;
    }
}
