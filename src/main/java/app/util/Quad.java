/*
 * An immutable group of four values, compared and hashed by value. equals and hashCode treat each
 * null component as equal to another null.
 */
package app.util;

import androidx.core.util.ObjectsCompat;

public final class Quad<F, S, T, F4> {
	public final F first;
	public final S second;
	public final T third;
	public final F4 fourth;

	public Quad(F first, S second, T third, F4 fourth) { 
		super(); 
		
		this.first = first; 
		this.second = second; 
		this.third = third; 
		this.fourth = fourth;
	}
	
	// --- generic methods ---

	@Override
	public final boolean equals(Object object) { 
		// Type arguments are erased, so two Quads with equal components are equal whatever their
		// declared types.
		if (!(object instanceof Quad<?, ?, ?, ?>)) 
			return false; 
		
		Quad<?, ?, ?, ?> other = (Quad<?, ?, ?, ?>) object; 
		return ObjectsCompat.equals(other.first, first) && ObjectsCompat.equals(other.second, second) && ObjectsCompat.equals(other.third, third) && ObjectsCompat.equals(other.fourth, fourth);
	} 
	
	@Override
	public final int hashCode() { 
		// XOR of component hashes, with 0 for null; swapping two components gives the same hash,
		// which stays consistent with equals.
		return (null == this.first ? 0 : this.first.hashCode()) ^ (null == this.second ? 0 : this.second.hashCode()) ^ (null == this.third ? 0 : this.third.hashCode()) ^ (null == this.fourth ? 0 : this.fourth.hashCode()); 
	}

	@Override
	public final String toString() { 
		// Prints the components separated by spaces, for example Quad{1 2 null x}, prefixed by the
		// class name from ContextUtils.
		return ContextUtils.getClassNameOf(this) + "{" + this.first + " " + this.second + " " + this.third + " " + this.fourth + "}"; 
	} 
}
