/*
 * Names the checks an answer can be held to; BaseQuestion starts every question at Default in
 * _validateType.
 */
package com.example.datiba.paper;

/**
 * What an answer must be: free text (with a length), a number or a float in a range, a phone
 * number, e-mail address, URL, id card number, post code, date, Chinese text, time, or date and
 * time.
 */
public enum ValidateType {
	Default, Number, Phone, Email, URL, IdCard, PostCode, Date, Float, CnStr, Time, DateTime
}
