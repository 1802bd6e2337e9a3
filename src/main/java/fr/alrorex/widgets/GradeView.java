package fr.alrorex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One cell of a grade conversion table: a grade written as text.
 */
public class GradeView extends TextView
{
    /**
     * The three constructors the framework uses: from code, from layout XML, and with a default
     * style.
     */
    public GradeView(Context context)
    {
        super(context);
    }

    public GradeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GradeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
