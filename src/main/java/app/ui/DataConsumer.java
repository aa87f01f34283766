/*
 * Receives one data item of a type chosen by the implementer.
 */
package app.ui;

public interface DataConsumer<Data> {
	public void consume(Data data);
}
