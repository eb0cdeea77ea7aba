package pl.brinevel.model;

import java.util.ArrayList;

public class DownloadedPatternCategory {

    private static int nextGroupId = 0;

    public String Title = "";
    public String Code = "";
    public ArrayList<DownloadedPatternCategory> Subcategories = new ArrayList<DownloadedPatternCategory>();
    public boolean Visible = false;

    private int subcategoriesGroupId = 0;

    public int getSubcategoriesGroupId() {
        return subcategoriesGroupId;
    }

    public DownloadedPatternCategory() {
        // Every instance takes the next id from a process-wide counter: the first gets 0, the
        // second 1.
        subcategoriesGroupId = nextGroupId;
        nextGroupId += 1;
    }
}
