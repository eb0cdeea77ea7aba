/*
 * Keeps an ordered list of ThreadPalette objects with add, remove, index access and clearing.
 * Unlike the colour collection, it accepts null entries.
 */
package pl.brinevel.framework.threads;

import java.util.ArrayList;

public class ThreadPaletteCollection {

    private ArrayList<ThreadPalette> _List;

    public ThreadPaletteCollection(){
        this._List = new ArrayList<>();
    }

    public void add(ThreadPalette palette){

        this._List.add(palette);

    }

    public void remove(ThreadPalette palette){

        this._List.remove(palette);

    }

    public void removeAt(int index){

        this._List.remove(index);

    }

    public void clear(){

        this._List.clear();

    }

    public int getCount(){

        return this._List.size();

    }

    public ThreadPalette get(int index){

        return this._List.get(index);

    }

    /**
     * Returns the internal list itself, so any change made through it changes this collection too.
     */
    public ArrayList<ThreadPalette> getArray(){

        return this._List;

    }

}
