// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public record MapCodec<A>(String name, Codec<A> codec) {
	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(this, getter);
	}

	public void encode(A value, JsonObject object) {
		object.add(name, codec.encode(value));
	}

	public A decode(JsonObject object) {
		JsonElement value = object.get(name);
		// A missing key throws here, whereas DataFixerUpper's decoding returns an error
		// DataResult.
		if (value == null) {
			throw new IllegalArgumentException("No key " + name + " in " + object);
		}
		return codec.decode(value);
	}
}
