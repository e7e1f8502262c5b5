/*
 * Wraps a list of PartPossibleAnswer entries under the partPossibleAnswer property. The list is
 * stored by reference, and toString relies on the list's own toString, printing each entry in
 * order.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class PartPossibleAnswers {

	public List<PartPossibleAnswer> partPossibleAnswer;

	public PartPossibleAnswers() {
		super();
	}

	public PartPossibleAnswers(List<PartPossibleAnswer> partPossibleAnswer) {
		super();
		this.partPossibleAnswer = partPossibleAnswer;
	}

	public List<PartPossibleAnswer> getPartPossibleAnswer() {
		return partPossibleAnswer;
	}

	public void setPartPossibleAnswer(List<PartPossibleAnswer> partPossibleAnswer) {
		this.partPossibleAnswer = partPossibleAnswer;
	}

	@Override
	public String toString() {
		return "PartPossibleAnswers [partPossibleAnswer=" + partPossibleAnswer
				+ "]";
	}
	
	
}
