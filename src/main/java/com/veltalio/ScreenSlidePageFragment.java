/*
 * Displays one slide page built from six values: background color, page index, title, body text
 * and two drawable names. newInstance packs these values into the fragment's arguments Bundle.
 * onCreate unpacks them into fields, using fallbacks when no Bundle is set. onCreateView then
 * inflates the page layout and fills its text and image views from those fields, so it depends on
 * onCreate having run first.
 */
package com.veltalio;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ScreenSlidePageFragment extends Fragment {

    private static final String BACKGROUND_COLOR = "color";
    private static final String INDEX = "index";
    private static final String TITULO = "titulo";
    private static final String TEXTO = "texto";
    private static final String IMAGE1 = "image1";
    private static final String IMAGE2 = "image2";

    private int color;
    private int index;
    private String titulo;
    private String texto;
    private String image1;
    private String image2;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ScreenSlidePageFragment newInstance(int color,int index,String titulo,String texto,String image1,String image2) {
        // Values are passed through setArguments rather than a constructor, so the system can
        // restore them when it recreates the fragment.
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(BACKGROUND_COLOR, color);
        args.putInt(INDEX, index);
        args.putString(TITULO, titulo);
        args.putString(TEXTO, texto);
        args.putString(IMAGE1, image1);
        args.putString(IMAGE2, image2);
        fragment.setArguments(args);
        // Keeps this fragment instance across activity recreation, such as a rotation, instead of
        // building a new one.
        fragment.setRetainInstance(true); 
        return fragment;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Fallbacks apply only when no arguments Bundle exists at all. A Bundle missing a single key
      // yields 0 or null from getInt and getString instead.
      color = getArguments() != null ? getArguments().getInt(BACKGROUND_COLOR) : Color.GRAY;
      index = getArguments() != null ? getArguments().getInt(INDEX) : -1;
      titulo = getArguments() != null ? getArguments().getString(TITULO) : "NULL";
      texto = getArguments() != null ? getArguments().getString(TEXTO) : "NULL";
      image1 = getArguments() != null ? getArguments().getString(IMAGE1) : "NULL";
      image2 = getArguments() != null ? getArguments().getString(IMAGE2): "NULL";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the caller adds the returned view to the container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        TextView tvIndex = (TextView) rootView.findViewById(R.id.tvIndex);
        TextView tvTexto = (TextView) rootView.findViewById(R.id.tvInfo);
        TextView tvPage = (TextView) rootView.findViewById(R.id.tvpage);
        ImageView ivImage1 = (ImageView) rootView.findViewById(R.id.imageView1);
        ImageView ivImage2 = (ImageView) rootView.findViewById(R.id.imageView2);

        tvIndex.setText(titulo);
        // For index 3 the page label reads "-3-".
        tvPage.setText("-" + String.valueOf(index) + "-");
        tvTexto.setText(texto);

        int resId;

        Resources res = getResources();

        // image1 and image2 are drawable resource names without extension, looked up in package
        // com.veltalio. An unknown name gives id 0.
        resId = res.getIdentifier(image1, "drawable", "com.veltalio");
        ivImage1.setImageResource(resId);

        // Looked up the same way as image1.
        resId = res.getIdentifier(image2, "drawable", "com.veltalio");
        ivImage2.setImageResource(resId);

        // The color is a packed ARGB int, as passed to newInstance, or Color.GRAY when no
        // arguments were supplied.
        rootView.setBackgroundColor(color);

        return rootView;
    }

}
