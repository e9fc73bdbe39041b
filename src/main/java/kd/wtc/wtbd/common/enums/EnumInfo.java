package kd.wtc.wtbd.common.enums;

import java.util.Objects;

/** One option of an enum-type retrieval item: its title and stored value. Options are told apart by title. */
public class EnumInfo {
    private String name;
    private String value;

    public EnumInfo() {
    }

    public EnumInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // The value is ignored: two options with one title are equal, and a set keeps only one of
        // them. Two null titles are equal.
        return o instanceof EnumInfo && Objects.equals(name, ((EnumInfo) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the title only, to match equals.
        return Objects.hashCode(name);
    }
}
