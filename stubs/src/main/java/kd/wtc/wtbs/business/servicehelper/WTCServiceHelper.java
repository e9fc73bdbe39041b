package kd.wtc.wtbs.business.servicehelper;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;

/** Working replacement of the maker's call of another application's service. */
public final class WTCServiceHelper {
    private WTCServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        // Only wtpm getEffectiveCard is answered, others throw; the real helper dispatches any
        // service.
        if ("wtpm".equals(app) && "ISignCardService".equals(service) && "getEffectiveCard".equals(method)) {
            return SignCardService.getEffectiveCard((List<SignCardDTO>) args[0], (Long) args[1], (TakeCardRule) args[2],
                (Date) args[3]);
        }
        throw new UnsupportedOperationException("no stand-in for " + cloud + "." + app + "." + service + "." + method);
    }
}
