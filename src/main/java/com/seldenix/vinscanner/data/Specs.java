/*
 * Holds one condition as a code and text, together with two separate answer fields, one
 * PartPossibleAnswer and one PartPossibleAnswers. All four values are set through public fields,
 * setters or the four-argument constructor.
 */
package com.seldenix.vinscanner.data;

public class Specs {
	
	public String code;
	public String text;
	/**
	 * The two answer fields are independent; nothing in this class requires either one or keeps
	 * them consistent, so either may be null.
	 */
	public PartPossibleAnswer partPossibleAnswer;
	public PartPossibleAnswers partPossibleAnswers;
	
	/**
	 * Leaves all four fields null.
	 */
	public Specs(){}
	
	public Specs(String code, String text,
			PartPossibleAnswer partPossibleAnswer,
			PartPossibleAnswers partPossibleAnswers) {
		this.code = code;
		this.text = text;
		this.partPossibleAnswer = partPossibleAnswer;
		this.partPossibleAnswers = partPossibleAnswers;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public PartPossibleAnswer getPartPossibleAnswer() {
		return partPossibleAnswer;
	}

	public void setPartPossibleAnswer(PartPossibleAnswer partPossibleAnswer) {
		this.partPossibleAnswer = partPossibleAnswer;
	}

	public PartPossibleAnswers getPartPossibleAnswers() {
		return partPossibleAnswers;
	}

	public void setPartPossibleAnswers(PartPossibleAnswers partPossibleAnswers) {
		this.partPossibleAnswers = partPossibleAnswers;
	}

	@Override
	public String toString() {
		return "Specs [code=" + code + ", text=" + text
				+ ", partPossibleAnswer=" + partPossibleAnswer
				+ ", partPossibleAnswers=" + partPossibleAnswers + "]";
	}
}
