// Stand-in for DataFixerUpper's Codec: turns values into JSON and back; decoding JSON of the wrong
// shape throws, which is how `either` knows to try its second codec.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.LongStream;

public interface Codec<A> {
	Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
	Codec<LongStream> LONG_STREAM = of(stream -> {
		JsonArray array = new JsonArray();
		stream.forEach(array::add);
		return array;
	}, json -> json.getAsJsonArray().asList().stream().mapToLong(JsonElement::getAsLong));

	JsonElement encode(A value);

	/**
	 * Bad input throws here, unlike DataFixerUpper, whose codecs return a DataResult and work
	 * through DynamicOps with any format, not only Gson JSON.
	 */
	A decode(JsonElement json);

	static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
		return new Codec<>() {
			@Override
			public JsonElement encode(A value) {
				return encoder.apply(value);
			}

			@Override
			public A decode(JsonElement json) {
				return decoder.apply(json);
			}
		};
	}

	static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
		return of(either -> either.map(first::encode, second::encode), json -> {
			try {
				return Either.left(first.decode(json));
			} catch (RuntimeException notFirst) {
				return Either.right(second.decode(json));
			}
		});
	}

	default Codec<List<A>> listOf() {
		return of(values -> {
			JsonArray array = new JsonArray();
			values.forEach(value -> array.add(encode(value)));
			return array;
		}, json -> {
			List<A> values = new ArrayList<>();
			json.getAsJsonArray().forEach(element -> values.add(decode(element)));
			return values;
		});
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
	}

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(name, this);
	}
}
