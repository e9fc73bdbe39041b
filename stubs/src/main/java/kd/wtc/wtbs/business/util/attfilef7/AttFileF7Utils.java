package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;

/**
 * Working replacement of the maker's attendance file selection helper: the attendance person of each
 * selected attendance file (store entity wtp_attfile, its "attperson" reference holding "boid").
 */
public class AttFileF7Utils {
    public static List<AttFileAuth> getAttFileAuthList(List<Long> attFileIds) {
        List<AttFileAuth> list = new ArrayList<>();
        for (Long id : attFileIds) {
            DynamicObject attFile = Store.find("wtp_attfile", id);
            DynamicObject person = attFile == null ? null : attFile.getDynamicObject("attperson");
            if (person != null) {
                list.add(new AttFileAuth(id, new AttPerson(person.getLong("boid"))));
            }
        }
        return list;
    }
}
