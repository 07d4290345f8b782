package com.nordelor.util2;

import java.util.ArrayList;

/**
 * Decoded previews of a text file's head, one per charset of the encoding chooser, in the order
 * of its charset list.
 */
public class TextPreviewList extends ArrayList<String> {
}
