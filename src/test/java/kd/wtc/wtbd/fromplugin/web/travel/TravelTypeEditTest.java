/*
 * Checks that the wtbd_traveltype junmpstepflex panel follows the applytimetype value.
 */
package kd.wtc.wtbd.fromplugin.web.travel;

import static kd.wtc.wtbd.fromplugin.RunScripts.assertLines;
import static kd.wtc.wtbd.fromplugin.RunScripts.run;

import org.junit.jupiter.api.Test;

class TravelTypeEditTest {
    @Test
    void stepPanelShowsOnlyWithHourlyType() {
        // The loaded ',A,C,' and the set ',B,C,' show the panel, while ',A,B,' and a single space
        // hide it. In these four cases, visibility matches whether C is in the value.
        String out = run("{'form': 'wtbd_traveltype', 'status': 'EDIT', 'pk': 7, 'data': {'wtbd_traveltype': [{'id': 7,"
            + " 'applytimetype': ',A,C,'}]}, 'steps': [{'set': 'applytimetype', 'value': ',A,B,'},"
            + " {'set': 'applytimetype', 'value': ',B,C,'}, {'set': 'applytimetype', 'value': ' '}]}");
        assertLines(out, "visible true: junmpstepflex", "value applytimetype = ,A,B,", "visible false: junmpstepflex",
            "visible true: junmpstepflex", "value applytimetype =  ", "visible false: junmpstepflex");
    }
}
