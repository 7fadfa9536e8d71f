package attributes;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

/** A colour read from an attribute: one colour, or the colour-state list of a resource. */
public final class ResolvedValue {

    private final ColorStateList colors;

    private ResolvedValue(ColorStateList colors) {
        this.colors = colors;
    }

    static ResolvedValue fromColor(int color) {
        // One colour becomes a list that gives that colour in every state.
        return new ResolvedValue(ColorStateList.valueOf(color));
    }

    /** Null when the resource holds no colour. */
    static ResolvedValue inflate(Resources res, int id, Resources.Theme theme) {
        try {
            return new ResolvedValue(ResourcesCompat.getColorStateList(res, id, theme));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
