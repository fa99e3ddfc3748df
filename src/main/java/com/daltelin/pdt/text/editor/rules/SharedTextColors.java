/*
 * Supplies syntax-colouring attributes for the editor's rules, built from colour and bold settings
 * in a preference store. getToken caches one token per preference name, createTextAtt builds its
 * attribute, and getColor(RGB) caches one SWT Color per RGB value. Preference changes refresh the
 * cached tokens' data in place, so scanners already holding a token pick up the new attribute.
 * dispose releases every cached Color and unregisters the listener, and runs automatically when
 * the display is disposed.
 */
package com.daltelin.pdt.text.editor.rules;

import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * SharedTextColors
 * 
 *
 */
public class SharedTextColors
implements ISharedTextColors, IOpenEdgeDefaultColors, IPropertyChangeListener
{

    /**
     * Device used to create each Color; set to null by dispose.
     */
    private Display display;
    /**
     * One Color per distinct RGB, shared by all callers; RGB compares by its values, so equal
     * colours reuse one Color, and this class owns and disposes them.
     */
    private Map<RGB, Color> colorTable;
    /**
     * Tokens keyed by preference name; keeping one instance per name lets propertyChange update
     * every holder at once.
     */
    private Map<String, IToken> tokenTable;
    private IPreferenceStore preferenceStore;
    private boolean disposed;

    /**
     * SharedTextColors constructor
     * 
     * @param display Display
     * @param preferenceStore IPreferenceStore
     */
    public SharedTextColors(Display display, IPreferenceStore preferenceStore)
    {
        if(display == null)
        {
            throw new IllegalArgumentException("display object may not be null");
        }
        this.display = display;
        // Registers dispose to run when the display goes away, so cached colours are released
        // before their device.
        this.display.disposeExec(new Runnable()
        {

            public void run()
            {
                SharedTextColors.this.dispose();
            }
        });
        this.preferenceStore = preferenceStore;
        if(preferenceStore != null)
        {
            // Lets propertyChange see colour and bold changes; dispose removes the listener again.
            preferenceStore.addPropertyChangeListener(this);
        }
        colorTable = new HashMap<RGB, Color>();
        tokenTable = new HashMap<String, IToken>();
    }

    /**
     * Builds the attribute only for its effect of caching the colour, then returns the name
     * unchanged; the attribute itself is discarded.
     */
    public String initType(String colorpref)
    {
        createTextAtt(colorpref);
        return colorpref;
    }

    public IToken getToken(String colorpref)
    {
        // A cache hit returns the same instance, which propertyChange later updates in place.
        if(tokenTable.containsKey(colorpref))
            return tokenTable.get(colorpref);
        IToken token = new Token(createTextAtt(colorpref));
        tokenTable.put(colorpref, (token));
        return token;
    }

    /**
     * createTextAtt
     * 
     * @param colorPref String
     * @return TextAttribute
     */
    public TextAttribute createTextAtt(String colorPref)
    {
        // A null preference name falls back to the "defaultColor" key.
        String colorName = colorPref;
        if(colorName == null)
            colorName = "defaultColor";

        // determine if the color associated with the prop is set in preferences
        RGB colorRGB = PreferenceConverter.getColor(preferenceStore, colorName);
        // Uses the store's default value when no current colour is read.
        if(colorRGB == null)
            colorRGB = PreferenceConverter.getDefaultColor(preferenceStore, colorName);

        // The bold flag comes from the key with "Bold" appended, e.g. "keywordColor" reads
        // "keywordColorBold"; true gives style 1, SWT's bold flag, otherwise 0 (normal), with no
        // background colour.
        return 
        new TextAttribute(getColor(colorRGB), null, (preferenceStore
                                                             .getBoolean((new StringBuilder(String.valueOf(colorName))).append("Bold").toString()) ? 1
                                                                                                                                             : 0));
    }

    /**
     * Unlike createTextAtt, this overload has no fallback to the default colour and no null-name
     * handling.
     */
    public Color getColor(String colorpref)
    {
        RGB colorRGB = PreferenceConverter.getColor(preferenceStore, colorpref);
        return 
            getColor(colorRGB);
    }

    /**
     * Returns null for a null RGB; otherwise creates the Color on first request and reuses it
     * afterwards.
     */
    public Color getColor(RGB rgb)
    {
        if(rgb == null)
            return null;
        Color color = colorTable.get(rgb);
        if(color == null)
        {
            color = new Color(display, rgb);
            colorTable.put(rgb, color);
        }
        return color;
    }

    /**
     * A second call, for example from the disposeExec hook after an explicit call, finds both
     * tables already empty.
     */
    public void dispose()
    {
        disposed = true;
        for(Color color : colorTable.values())
            color.dispose();

        colorTable.clear();
        tokenTable.clear();
        display = null;
        if(preferenceStore != null)
            preferenceStore.removePropertyChangeListener(this);
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * @see IPropertyChangeListener#propertyChange
     */
    public void propertyChange(PropertyChangeEvent event)
    {

        // The name is matched against each known colour preference and its "Bold" variant; other
        // properties change nothing.
        String propertyName = event.getProperty();

        IToken token;
        String colorPref;
        for(String p : OEPreferences.COLOR_PREFERENCE_NAMES)
        {
            token = null;
            colorPref = p;

            // Both branches rebuild the whole attribute, because colour and bold are combined in
            // one TextAttribute.
            if(colorPref.equals(propertyName))
            {
                token = new Token(createTextAtt(p));
            }
            else if((new StringBuilder(String.valueOf(colorPref))).append("Bold").toString().equals(propertyName))
            {
                token = new Token(createTextAtt(p));
            }
            if(token != null)
            {
                // Updates the cached token in place, so scanners already holding it see the new
                // attribute; a new token is stored only when none is cached yet.
                IToken cached = tokenTable.get(colorPref);
                if(cached instanceof Token)
                    ((Token)cached).setData(token.getData());
                else
                    tokenTable.put(colorPref, token);
                // Stops at the first matching preference, since one event names one property.
                return;
            }
        }

    }

}
