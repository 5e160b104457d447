package org.renvimex.datamodule;

// NumberedLabel represents a numbered label with an index and a label text.
public class NumberedLabel{

	public Integer index = 0;
	public String label = "";
}
