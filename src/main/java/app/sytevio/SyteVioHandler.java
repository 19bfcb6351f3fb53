/*
 * Builds Java values from SAX callbacks using a stack of open structs and arrays and a stack of
 * member names. Text collects between tags and becomes a scalar at its closing tag; add puts each
 * finished value into the innermost open container, under the latest name for a struct, or keeps
 * it as the result. parsedXml stays null until finishDocument runs after the parse.
 */
package app.sytevio;

import codec.Base642;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a SyteVio (XML-RPC) value, as CommonHelpers.serializeValue writes it, while a SAX parser
 * runs: a struct becomes a Hashtable, an array a Vector, scalars String, Integer, Long, Double,
 * Boolean or byte[]. After the parse, finishDocument puts the top struct in parsedXml.
 */
public final class SyteVioHandler extends DefaultHandler {
    public Hashtable parsedXml;
    private final Deque<Object> containers = new ArrayDeque<>();
    private final Deque<String> names = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private Object result;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (qName.equals("struct")) {
            containers.push(new Hashtable());
        } else if (qName.equals("array")) {
            containers.push(new Vector());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString();
        switch (qName) {
            case "name": names.push(value.trim()); break;
            // String content keeps its surrounding whitespace, while numeric, boolean and base64
            // text is trimmed first; unparsable numbers throw NumberFormatException.
            case "string": add(value); break;
            case "int": add(Integer.valueOf(value.trim())); break;
            case "long": add(Long.valueOf(value.trim())); break;
            case "double": add(Double.valueOf(value.trim())); break;
            // Only the exact text 1 counts as true, so 0, true or anything else gives false.
            case "boolean": add("1".equals(value.trim())); break;
            case "base64": add(Base642.decode(value.trim())); break;
            case "struct": case "array": add(containers.pop()); break;
            default: break;
        }
        text.setLength(0);
    }

    private void add(Object value) {
        Object top = containers.peek();
        // A value inside a struct with no name pushed before it makes names.pop throw
        // NoSuchElementException.
        if (top instanceof Hashtable) {
            ((Hashtable) top).put(names.pop(), value);
        } else if (top instanceof Vector) {
            ((Vector) top).add(value);
        } else {
            result = value;
        }
    }

    public void finishDocument() {
        // A top-level array or scalar, or a parse that produced nothing, yields an empty Hashtable
        // instead of null.
        parsedXml = result instanceof Hashtable ? (Hashtable) result : new Hashtable();
    }
}
