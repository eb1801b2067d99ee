/*
 * A list adapter for the widget menu dialog that shows each string in a row with an icon chosen by
 * the row's position. Positions 0 to 4 follow the order of entries Widgetact builds and the
 * indexes its click handler tests.
 */
package ru.torvetra.wellwrite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class WidgetMySimpleArrayAdapter extends ArrayAdapter<String> {
  private final Context context;
  private final String[] values;
  public WidgetMySimpleArrayAdapter(Context context, String[] values) {
    super(context, R.layout.rowlayoutwiget, values);
    this.context = context;
    this.values = values;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call; convertView is not reused.
    View rowView = inflater.inflate(R.layout.rowlayoutwiget, parent, false);
    TextView textView = (TextView) rowView.findViewById(R.id.label);
    ImageView imageView = (ImageView) rowView.findViewById(R.id.ico);
    textView.setText(values[position]);
    // Change icon based on position
    if (position==0)imageView.setImageResource(R.drawable.smile);
    if (position==3)  imageView.setImageResource(R.drawable.pref);
    if (position==1)  imageView.setImageResource(R.drawable.right);
    if (position==2)  imageView.setImageResource(R.drawable.cup);
    if (position==4)  imageView.setImageResource(R.drawable.fb);

    
// The text colour is set here in code rather than taken from the dialog theme.
textView.setTextColor(Color.BLACK);
    
    return rowView;
  }
}
