/**
 * Named record: rowCount starts at -1, scale at 1 and limit at 10000, while its arrays stay null.
 */
public class Table {
    int rowCount = -1;

    String name = "";

    int[] cells;

    int scale = 1;

    int limit = 10000;

    int[][] grid;

    int[] ids;

    public Table() {
    }

    public Table(String name) {
        this.name = name;
    }

}
