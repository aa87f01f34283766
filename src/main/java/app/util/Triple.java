/*
 * An immutable value triple, compared component-wise, where a null equals only a null. Its hash
 * matches equals.
 */
package app.util;

import androidx.core.util.ObjectsCompat;

public final class Triple<F, S, T> {
	
	public final F first;
	public final S second;
	public final T third;

	public Triple(F first, S second, T third) { 
		super(); 
		
		this.first = first; 
		this.second = second; 
		this.third = third; 
	}
	
	// --- generic methods ---

	@Override
	public final boolean equals(Object object) { 
		// Only the runtime class is checked, since generics are erased.
		if (!(object instanceof Triple<?, ?, ?>)) 
			return false; 
		
		Triple<?, ?, ?> other = (Triple<?, ?, ?>) object; 
		return ObjectsCompat.equals(other.first, first) && ObjectsCompat.equals(other.second, second) && ObjectsCompat.equals(other.third, third);
	} 
	
	@Override
	public final int hashCode() { 
		// XORs the component hashes, with 0 for null; Triple(a, b, c) and Triple(b, a, c) share a
		// hash without being equal.
		return (null == this.first ? 0 : this.first.hashCode()) ^ (null == this.second ? 0 : this.second.hashCode()) ^ (null == this.third ? 0 : this.third.hashCode()); 
	}

	@Override
	public final String toString() { 
		// For components 1, 2, null this gives the class name followed by {1 2 null}.
		return ContextUtils.getClassNameOf(this) + "{" + this.first + " " + this.second + " " + this.third + "}"; 
	} 
}
