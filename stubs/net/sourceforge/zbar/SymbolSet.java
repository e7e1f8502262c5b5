/*
 * Stand-in for the ZBar SDK (net.sourceforge.zbar): the barcodes decoded from the last image.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
	private static final long serialVersionUID = 1L;
}
