/*
 * Binds the three views of one item_arhiva item, two text views and an image, into final fields,
 * resolving them in bind and failing with a NullPointerException that names the first missing id.
 * inflate inflates without attaching and adds the view to the parent only when asked, then calls
 * bind, the same flow as the main-screen binding.
 */
package com.cylelin.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylelin.scanner.R;

public final class ItemArhivaBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView metaDate;
    @NonNull
    public final TextView metaTitle;
    @NonNull
    public final ImageView thumb;

    private ItemArhivaBinding(@NonNull LinearLayout rootView, @NonNull TextView metaDate,
            @NonNull TextView metaTitle, @NonNull ImageView thumb) {
        this.rootView = rootView;
        this.metaDate = metaDate;
        this.metaTitle = metaTitle;
        this.thumb = thumb;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemArhivaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attach true and a null parent, the addView call throws NullPointerException; with
     * attach false the parent only lends layout parameters.
     */
    @NonNull
    public static ItemArhivaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.item_arhiva, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemArhivaBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
                    // metaDate is checked first, so if both text views were missing only metaDate
                    // would be reported.
                    id = R.id.metaDate;
                    TextView metaDate = ViewBindings.findChildViewById(rootView, id);
                    if (metaDate == null) {
                        break missingId;
                    }

                    id = R.id.metaTitle;
                    TextView metaTitle = ViewBindings.findChildViewById(rootView, id);
                    if (metaTitle == null) {
                        break missingId;
                    }

                    id = R.id.thumb;
                    ImageView thumb = ViewBindings.findChildViewById(rootView, id);
                    if (thumb == null) {
                        break missingId;
                    }

            // Casting the root to LinearLayout throws ClassCastException if the item layout's top
            // element is another type.
            return new ItemArhivaBinding((LinearLayout) rootView, metaDate, metaTitle, thumb);
        }
        // The message carries the resource name, for example ending in id/thumb when the image
        // view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
