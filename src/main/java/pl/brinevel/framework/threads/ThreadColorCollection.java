/*
 * Wraps an ArrayList of ThreadColor entries. Add, set and insert silently drop a null colour.
 * Clone copies every colour into a new ThreadColor. Get, set and removeAt follow ArrayList index
 * rules and throw on a bad index.
 */
package pl.brinevel.framework.threads;

import java.util.ArrayList;

public class ThreadColorCollection {

    //region Fields

    private ArrayList<ThreadColor> _List;

    //endregion

    //region Properties

    public int getCount(){
        return this._List.size();
    }

    public ThreadColor get(int Index){
        return this._List.get(Index);
    }

    public void set(int Index, ThreadColor Value){
        if (Value != null){
            this._List.set(Index, Value);
        }
    }

    //endregion

    //region Methods

    public void clear(){
        this._List.clear();
    }

    public void add(ThreadColor Color){
        if (Color != null){
            this._List.add(Color);
        }
    }

    public void insert(int Index, ThreadColor Color){

        // An Index equal to getCount appends. An Index outside 0..getCount, or a null colour, is
        // ignored without an exception, unlike get and removeAt.
        if (Index >= 0 && Index <= this.getCount()){

            if (Color != null){

                this._List.add(Index, Color);

            }

        }

    }

    public void remove(ThreadColor Color) {
        // ThreadColor does not override equals, so this removes only the first entry that is the
        // very same object. A separate colour with equal values stays in the list.
        this._List.remove(Color);
    }

    public void removeAt(int Index){
        this._List.remove(Index);
    }

    //endregion

    //region Constructors

    public ThreadColorCollection(){
        this._List = new ArrayList<>();
    }

    //endregion

    //region Overrided methods

    protected ThreadColorCollection clone() {

        ThreadColorCollection collection = new ThreadColorCollection();

        for (int i = 0; i < this._List.size(); i++){
            ThreadColor color = this.get(i);
            ThreadColor color_copy = new ThreadColor(color.getName(), color.getPaletteName(), color.getR(), color.getG(), color.getB());
            collection._List.add(color_copy);
        }

        return collection;

    }

    //endregion

}
