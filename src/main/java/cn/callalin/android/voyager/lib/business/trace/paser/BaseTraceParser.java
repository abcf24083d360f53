/*
 * Provides trace parsers with a shared helper that moves an XML pull parser past the rest of one
 * element. GpxParser uses it to skip the author block inside metadata.
 */
package cn.callalin.android.voyager.lib.business.trace.paser;

import cn.callalin.android.core.utils.LogUtils;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseTraceParser implements TraceParser {

    /**
     * The caller must have the parser on the element's START_TAG. The method reads forward to the
     * first END_TAG with the same name, so a nested element of that name ends the skip early. True
     * leaves the parser on that END_TAG. False means the name didn't match or a parse exception
     * was logged.
     */
    public boolean skipToEndTag(XmlPullParser xpp, String tag) {
        if (!xpp.getName().equals(tag)) {
            return false;
        }
        try {
            int eventType = xpp.next();
            while (true) {
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        String name = xpp.getName();
                        if (tag.equals(name)) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtils.debug("", e.getMessage());
        }
        return false;
    }

}
