package pl.brinevel.model;

import java.util.ArrayList;

public class DownloadedPatternCategory {

    private static int nextGroupId = 1;

    public String Title = "";
    public String Code = "";
    public ArrayList<DownloadedPatternCategory> Subcategories = new ArrayList<DownloadedPatternCategory>();
    public boolean Visible = false;

    private int subcategoriesGroupId = 0;

    public int getSubcategoriesGroupId() {
        return subcategoriesGroupId;
    }

    public DownloadedPatternCategory() {
        // Every instance takes the next id from a process-wide counter: the first gets 1, the
        // second 2. Group 0 holds the top-level menu items.
        subcategoriesGroupId = nextGroupId;
        nextGroupId += 1;
    }
}
