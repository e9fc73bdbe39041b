package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Comparator;

/**
 * Working replacement of the maker's shift mode grid: 7 columns, the editable cell range
 * startindex..endindex (empty while endindex &lt; startindex), the cycle mode, the cells that hold a
 * shift (kept in index order) and the selected cell indexes.
 */
public class ShiftModeTable {
    private static final int COLS = 7;
    private int startindex;
    private int endindex = -1;
    private int rows;
    private String mode;
    private Set<ShiftModeCell> cells = newCells();
    private List<Integer> selectedCells = new ArrayList<>();

    private static Set<ShiftModeCell> newCells() {
        return new TreeSet<>(Comparator.comparingInt(ShiftModeCell::getIndex));
    }

    public int getStartindex() {
        return startindex;
    }

    public void setStartindex(int startindex) {
        this.startindex = startindex;
    }

    public int getEndindex() {
        return endindex;
    }

    public void setEndindex(int endindex) {
        this.endindex = endindex;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return COLS;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Set<ShiftModeCell> getCells() {
        return cells;
    }

    public void setCells(Set<ShiftModeCell> cells) {
        this.cells = newCells();
        if (cells != null) {
            this.cells.addAll(cells);
        }
    }

    /** Puts the cells in, each replacing the cell of the same index. */
    public void addCells(Set<ShiftModeCell> added) {
        cells.removeAll(added);
        cells.addAll(added);
    }

    public void removeCells(Set<ShiftModeCell> removed) {
        cells.removeAll(removed);
    }

    public void removeCellByIndex(List<Integer> indexes) {
        cells.removeIf(cell -> indexes.contains(cell.getIndex()));
    }

    public List<Integer> getSelectedCells() {
        return selectedCells;
    }

    public void setSelectedCells(List<Integer> selectedCells) {
        this.selectedCells = selectedCells;
    }
}
