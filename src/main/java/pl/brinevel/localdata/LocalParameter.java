/*
 * Room entity that stores one string name and value pair per row, keyed by name.
 */
package pl.brinevel.localdata;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LocalParameter {
    @PrimaryKey @NonNull
    public String name;
    public String value;

}
