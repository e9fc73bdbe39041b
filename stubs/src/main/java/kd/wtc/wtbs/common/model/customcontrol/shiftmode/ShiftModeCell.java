package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

import java.util.Objects;

/**
 * Working replacement of the maker's shift mode grid cell: its place in the cycle (a cell is known by
 * its index), the shift put into it with what the grid shows of it, its span in seconds from the start
 * of its own day (a next-day end is past 86400) and whether it overlaps a neighbour.
 */
public class ShiftModeCell {
    private int index;
    private Long id;
    private String name;
    private String number;
    private String color;
    private Integer start;
    private Integer end;
    private Boolean shiftTimeOverLap;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }

    public Boolean getShiftTimeOverLap() {
        return shiftTimeOverLap;
    }

    public void setShiftTimeOverLap(Boolean shiftTimeOverLap) {
        this.shiftTimeOverLap = shiftTimeOverLap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShiftModeCell && ((ShiftModeCell) o).index == index;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(index);
    }
}
