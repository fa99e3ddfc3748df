/*
 * Builds a content-assist proposal from one space-separated signature string. The constructor
 * splits that string into a kind, an optional return type, a name and trailing parameter tokens,
 * and picks a handle suffix from the WebSpeed flag. Those parsed parts then drive the inserted
 * text, the display label and the icon. Both text forms pass through keyword casing taken from the
 * "keywordCasing" preference. Brackets are never appended, no additional info is offered, and the
 * priority comes from comparing the comparator's super and program priorities.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

public class SuperElementProposal extends CompletionProposal {

    private String hit = "";
    private String type = "";
    private String returntype = "";
    private String name = "";
    private String params = "";
    private boolean isWebSpeedSession;
    /**
     * Suffix appended after the parameters in the inserted text; it comes from isWebSpeedSession,
     * not from the hit string.
     */
    private String handle = "";

    public SuperElementProposal( final int replacementOffset,
            final int length,
            final String hit,
            boolean isWebSpeedSession) {
        super(replacementOffset, length, hit);

        this.hit = hit;
        this.isWebSpeedSession = isWebSpeedSession;
        // Must run after hit and isWebSpeedSession are assigned, because splithit reads both.
        splithit();
    }

    /**
     * Example: "FUNCTION CHARACTER getName (INPUT x)" gives type FUNCTION, returntype CHARACTER,
     * name getName and params "(INPUT x) ". "PROCEDURE doIt ()" gives name doIt, an empty
     * returntype and params "() ".
     */
    private void splithit() {
        if (hit != null && !hit.equals("")) {
            StringTokenizer tokenizer = new StringTokenizer(hit, " ");
            ArrayList<String> list = new ArrayList<String>();
            StringBuffer parambuffer = new StringBuffer();

            while (tokenizer.hasMoreTokens()) {
                list.add(tokenizer.nextToken());
            }
            String[] tokens = list.toArray(new String[list.size()]);
            for (int i = 0; i < tokens.length; i++) {
                if (i == 0) {
                    // the type
                    type = tokens[0];
                } 
                else if (i == 1) {
                    // the second token could be the name or return type in case
                    // of a function
                    String str = tokens[1];
                    // Only PROCEDURE has no return type. Any other kind consumes two tokens, so it
                    // needs at least three tokens, and ++i skips the name so it is not also added
                    // to params.
                    if (type.equalsIgnoreCase("PROCEDURE")) {
                        returntype = "";
                        name = str;
                    } 
                    else {
                        returntype = str;
                        name = tokens[2];
                        ++i;
                    } 
                } 
                else if (tokens[i] != null) {
                    // parameters
                    parambuffer.append(tokens[i]).append(" ");
                }
            }

            // Each parameter token keeps a trailing space, so params ends in a space unless it is
            // empty.
            params = parambuffer.toString();
        }
        // The handle is set even when hit is null or empty, so the replacement text always ends
        // with it.
        if (isWebSpeedSession)
            handle = " in web-utilities-hdl";
        else
            handle = "on session";
    }

    protected boolean shouldAppendBracket( final String replacementString) {
        return false;

    }

    protected String getReplacementString( final IDocument document) {
        String replacementStr = "";
        // An empty parameter list is left out. With name doIt outside WebSpeed this yields "doIt
        // on session".
        if (params.trim().equals("()")) {
            replacementStr = name.concat(" ").concat(handle);
        } 
        else {
            // params already ends in a space, so "doIt" with "(x) " gives "doIt (x) on session".
            replacementStr = name.concat(" ").concat(params).concat(handle);
        }
        return getRightCasing(replacementStr);
    }

    public Image getImage() {
        if (type.equalsIgnoreCase("FUNCTION")) {
            return SharedImages.IMAGE_FUNCTION;
        } 
        else if (type.equalsIgnoreCase("PROCEDURE")) {
            // Procedures get the procedure icon decorated with the STATIC flag. Any kind other
            // than FUNCTION or PROCEDURE falls back to the inherited image.
            return getImage("icons/16/iproc_obj.gif", OEElementImageDescriptor.STATIC);
        } 
        else {
            return super.getImage();
        }
    }

    /**
     * The key is the icon path followed by the flags, so each icon/flag pair creates its decorated
     * descriptor once. Later calls return the registry's cached image.
     */
    private Image getImage( final String key, final int flags) {
        String searchKey = new StringBuilder(key).append(flags).toString();
        ImageRegistry registry = OEPlugin.getDefault().getImageRegistry();
        if (registry.getDescriptor(searchKey) == null) {
            ImageDescriptor descriptor = new OEElementImageDescriptor(SharedImages.getImageDescriptor(key),
                                                                      OEElementImageDescriptor.SMALL_SIZE,
                                                                      flags);
            registry.put(searchKey, descriptor);
        } 
        return registry.get(searchKey);
    }

    public String getDisplayString() {

        StringBuffer buffer = new StringBuffer("SUPER");
        // The name and params are joined without a space. The return type, when present, follows
        // as "-TYPE", for example "SUPER FUNCTION getName(INPUT x)  -CHARACTER" before casing.
        buffer.append(" ").append(type).append(" ").append(name).append(params).append(" ");
        if (!returntype.equals("")) {
            buffer.append("-").append(returntype);
        }
        return getRightCasing(buffer.toString());
    }

    /**
     * Splits on single spaces and changes case only for tokens that Keywords recognises, and only
     * when the preference is "lower" or "upper". A space is added back after every token except
     * "(" and ",", so the result usually ends in a space.
     */
    private String getRightCasing( final String input) {

        final String casing = OEPreferences.getPreference("keywordCasing");
        StringBuffer buffer = new StringBuffer();
        String[] inputs = input.split(" ");
        for (String str : inputs) {

            boolean iskeyword = Keywords.isKeyword(str.trim());
            if (iskeyword && casing.equalsIgnoreCase("lower")) {
                buffer.append(str.toLowerCase());
            } 
            else if (iskeyword && casing.equalsIgnoreCase("upper")) {
                buffer.append(str.toUpperCase());
            } 
            else
                buffer.append(str);
            if (!str.equals("(") && !str.equals("(") && !str.equals(","))
                buffer.append(" ");
        }
        return buffer.toString();
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    /**
     * Falls back to the internal procedure priority when the super priority
     * is above the program priority.
     */
    public int getPriority() {
        int super_priority = CompletionProposalComparator.getSuperPriority(0);

        int pgstr_priority = CompletionProposalComparator.getPrgmPriority(0);
        if (super_priority > pgstr_priority)
            return RunComputer.PRIORITY_INTERNAL_PROCEDURE;
        return super_priority;
    }

}
