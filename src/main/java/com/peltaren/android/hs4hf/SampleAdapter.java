/*
 * Supplies list rows for a list of Element entries: type 0 becomes a CheckBox and any other type a
 * Button. getViewTypeCount and getItemViewType tell the list which recycled view fits each row.
 * getView builds a new view only when none is passed in, and returns a recycled one unchanged.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 A list adapter to display two types of elements, check boxes and plain buttons.
 */
public class SampleAdapter extends BaseAdapter
{
    public class Element
    {
        public int type;
        
        public Element(int type)
        {
            this.type = type;
        }
    }
    
    private final ArrayList<Element>  list;
    private final Context       context;
    
    public SampleAdapter(Context context, ArrayList<Element> arrayList)
    {
        super();
        
        // Keeps the caller's list object itself, so changes made to it show on the next count or
        // lookup.
        list = arrayList;
        this.context = context;
    }

    @Override public int getCount()
    {
        return list.size();
    }
    
    @Override public Element getItem(int position)
    {
        return list.get(position);
    }
    
    
    @Override public long getItemId(int position)
    {
        // The row position doubles as its id.
        return position;
    }
    
    @Override public int getViewTypeCount()
    {
        // getItemViewType maps every type other than 0 to 1, the Button.
        return 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// No text or state is set on either view, so a recycled row is returned exactly as it was
    	// passed in.
    	if (convertView == null)
    	{
    	 if (getItemViewType(position) != 0)
    	 { convertView = new Button(context);
    	 } else
    	 { convertView = new CheckBox(context);
    	 }
    	} 

    	return convertView; 
    	} 
    @Override
    public int getItemViewType(int position) {
      return getItem(position).type == 0 ? 0 : 1;
    }


}
