/*
 * Binds CalcModel history entries to list rows. Each row shows the expression, the result and an
 * optional note. The font size is fixed when the adapter is built; comment display follows the app
 * setting and the SDK level. Taps on the note or its icon go to the edit-notes listener. Taps on
 * the expression or result go to the history-selection listener. Negative results are coloured
 * red.
 */
package com.gallania.calc;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallania.calc.edit.OnEditNotesListener;
import com.gallania.calc.lite.R;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.CalcModel;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CalcMainModelAdapter extends ArrayAdapter<CalcModel> {
	private CalcMemSingleton app;
	private CalcController ctrl;
	private int itemLayoutResourceId;
	private float fntSize;
	private OnEditNotesListener editNotesListener;	
	private OnHistoryItemSelectedListener itemSelectedListener;	
	
    public CalcMainModelAdapter(final Context context, final int textViewResourceId, final List<CalcModel> items, 
                CalcMemSingleton app, 
                boolean isLandscapeMode, 
                OnEditNotesListener editNotesListener, 
                OnHistoryItemSelectedListener onHistoryItemSelectedListener) {
        super(context, textViewResourceId, items);

        this.app = app;
        ctrl = app.getController();
        itemLayoutResourceId = textViewResourceId;
        // Read once here, so a change in orientation or in the stored size takes effect only when
        // a new adapter is created.
        fntSize = app.getHistoryMainItemFontSize( isLandscapeMode );
        this.editNotesListener = editNotesListener;
        itemSelectedListener = onHistoryItemSelectedListener;	
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewToReturn;

        if(convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root and attachToRoot false returns the row unattached, as the
            // ListView expects. The row's own layout params from XML are not applied.
            viewToReturn = (ViewGroup) li.inflate(itemLayoutResourceId, null, false);
        }
        else {
            viewToReturn = (ViewGroup) convertView;
        }

        // Listeners are set again on every call and capture this position's item. Without this, a
        // recycled row would report the item it showed before.
        final CalcModel item = getItem(position);
        final TextView operandsTextView = viewToReturn.findViewById(R.id.operands);
        final TextView resultTextView = viewToReturn.findViewById(R.id.result);
        final TextView descriptionTextView = viewToReturn.findViewById(R.id.description);
        final ImageView imgDescription = viewToReturn.findViewById(R.id.img_description);
        
        imgDescription.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                editNotesListener.onEditNotes(item); 
            }
        });
        descriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                editNotesListener.onEditNotes(item); 
            }
        });
        operandsTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                itemSelectedListener.onMemoryItemSelected(item); 
            }
        });
        resultTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                itemSelectedListener.onMemoryItemSelected(item); 
            }
        });
        
        // Both note views are hidden first, so a recycled row never keeps visibility from its
        // earlier item. When comments are off, they stay hidden.
        imgDescription.setVisibility( View.GONE );
        descriptionTextView.setVisibility( View.GONE );
        
        // Caps the note at 20 characters for display; how it is shortened is up to CalcModel.
        String description = item.getDescriptionWithMaxChars( 20 );

        if( app.isIncludeComments() ){
	        // From Honeycomb onward, exactly one of the two note views is visible: the icon when
	        // the note is blank, the text otherwise.
	        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
	            if( StringUtils.isBlank( description ) ){
	                imgDescription.setVisibility( View.VISIBLE );
	                descriptionTextView.setVisibility( View.GONE );
	            }
	            else {
	                imgDescription.setVisibility( View.GONE );
	                descriptionTextView.setVisibility( View.VISIBLE );
	            }
	        } else {
	            descriptionTextView.setVisibility( View.VISIBLE );
	            if( StringUtils.isBlank( description ) ){
	                // Below Honeycomb the text view is always visible, so a blank note gets a
	                // placeholder that still gives the user something to tap.
	                description = "[ \u039e ]";
	            }
	        }
        }
        operandsTextView.setText(item.getExpressionFormattedForUi());
        resultTextView.setText("= " + item.getResultAsString());
        descriptionTextView.setText(description);

        operandsTextView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, fntSize );
        resultTextView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, fntSize );
        descriptionTextView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, fntSize );

        // The check is on the formatted string, so only a result whose text begins with "-" is
        // shown in red. All other results are white.
        if( item.getResultAsString().startsWith( "-" ) ){
            resultTextView.setTextColor( Color.RED );
        } else {
            resultTextView.setTextColor( Color.WHITE );
        }

        return viewToReturn;
    }

    /**
     * 
     * @param position
     * @return ritorna TRUE se l'elemento indicato risiede nell'ultima posizione nell'array.
     *          Ovvero costituisce l'ultima cronologia delle operazioni.
     */
    protected boolean isLastHistoryItem(int position) {
        // Compares against the controller's history size, not this adapter's list, so the result
        // is correct only while both hold the same entries.
        return position == ctrl.getHistory().size() - 1;
    }
}
