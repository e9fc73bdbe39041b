package kd.bos.form.container;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/** Stand-in for the form platform's container control, to which controls are added at run time. */
public class Container extends Control {
    public void deleteControls(String... keys) {
        Out.add("controls deleted from " + getKey() + ": " + String.join(", ", keys));
    }

    /**
     * Only printed here; the platform adds them to the page.
     */
    public void addControls(List<Map<String, Object>> controls) {
        Out.add("controls added to " + getKey() + ": "
            + controls.stream().map(c -> String.valueOf(c.get("key"))).collect(Collectors.joining(", ")));
    }
}
