package kd.wtc.wtbs.business.auth;

import java.util.Optional;

import kd.bos.orm.query.QFilter;

/**
 * Working replacement of the maker's HR permission service. A data rule of an entity's selection list
 * is the management console's setting (system property) "wtc.datarule.&lt;entity&gt;" holding
 * "property compare value" (e.g. "enable = 1"); no setting, no rule.
 */
public class HRAuthService {
    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public Optional<QFilter> getF7PermQFilterByDataRule(String entityNumber) {
        String rule = System.getProperty("wtc.datarule." + entityNumber);
        if (rule == null || rule.trim().split("\\s+", 3).length < 3) {
            return Optional.empty();
        }
        String[] parts = rule.trim().split("\\s+", 3);
        return Optional.of(new QFilter(parts[0], parts[1], parts[2]));
    }
}
