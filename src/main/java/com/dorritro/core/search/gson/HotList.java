/*
 * Holds the hot-search word list that Gson fills from the response's data object. It writes that
 * list to a Parcel and reads it back in the same single-list layout.
 */
package com.dorritro.core.search.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HotList implements Parcelable {
    public List<String> hotList;
    
    /**
     * Starts with an empty list, which Gson keeps when the JSON has no hotList key, because Gson
     * builds the object through this no-argument constructor.
     */
    public HotList() {
        hotList = new ArrayList<String>();
    }
    
    public HotList(Parcel in) {
        // this() must run first so readList has a non-null list to fill; it reads exactly the one
        // list that writeToParcel wrote.
        this();
        
        in.readList( hotList, getClass().getClassLoader() );
    }
    
    public static final Creator<HotList> CREATOR = new Creator<HotList>() {
        public HotList createFromParcel( Parcel in ) {
            return new HotList( in );
        }
        
        public HotList[] newArray( int size ) {
            return new HotList[size];
        }
    };

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null  || getClass() != o.getClass() ) {
            return false;
        }
        
        HotList that =  (HotList) o;
        
        // Equality and hashCode both follow the list's contents and order, with a null list equal
        // only to another null list.
        return hotList != null ? hotList.equals( that.hotList ) : that.hotList == null;
    }
    
    @Override
    public int hashCode() {
        return hotList != null ? hotList.hashCode() : 0;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeList( hotList );
    }
}
