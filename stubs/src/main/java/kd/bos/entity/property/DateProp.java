package kd.bos.entity.property;

/** Stand-in for the form platform's date field property (the kind a form's metadata gives it). */
public class DateProp extends DateTimeProp {
}
