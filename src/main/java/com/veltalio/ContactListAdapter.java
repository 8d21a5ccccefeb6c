/*
 * Shows each Contact as "name(number)" with its picture and a delete button. The button removes
 * the entry from the caller's list and refreshes the view at once.
 */
package com.veltalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter<Contact>{

	private int resource;
    private LayoutInflater inflater;
    private final List<Contact> deleteableItems;
    
	public ContactListAdapter(Context ctx, int textViewResourceId,
			List<Contact> contacts) {
		super(ctx, textViewResourceId,contacts);
        resource = textViewResourceId;
        inflater = LayoutInflater.from(ctx);
        // keep the backing list so items can be deleted from it
        deleteableItems = contacts;
	}
	
	
    public void delete(int position){

     // Removes by object, so the first element equal to the one at position is taken out. The list
     // given to the constructor is changed too.
     deleteableItems.remove(deleteableItems.get(position));
     notifyDataSetChanged();
    }   
	
	 @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on every call; convertView is not reused.
	        RelativeLayout view = (RelativeLayout)inflater.inflate(resource, null);
	        
	        Contact contacto = getItem(position);
	        TextView txtContacto = (TextView) view.findViewById(R.id.Contact);
	        ImageView profile = (ImageView) view.findViewById(R.id.ImageAlarm);
	        
	        txtContacto.setText(contacto.getName()+"("+contacto.getNumber()+")");
	        
	        profile.setImageBitmap(contacto.getProfile_picture());
	        
	        Button bdelete  = (Button) view.findViewById(R.id.bdelete);
	        //Listener for the delete button
			bdelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					//Delete Imedeatly contact from list
					delete(position);
				}
			});
	        
	        return view;
	 }

}
