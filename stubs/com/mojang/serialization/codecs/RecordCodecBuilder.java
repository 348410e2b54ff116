// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record from its fields' codecs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
	public static <O> Codec<O> create(Function<Instance<O>, ? extends Codec<O>> builder) {
		return builder.apply(new Instance<>());
	}

	private void encode(O value, JsonObject object) {
		field.encode(getter.apply(value), object);
	}

	public static final class Instance<O> {
		/**
		 * Only two fields can be grouped in this stub; DataFixerUpper's Instance.group takes up to
		 * sixteen.
		 */
		public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
			return new P2<>(first, second);
		}
	}

	public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
		public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
			return Codec.of(value -> {
				JsonObject object = new JsonObject();
				first.encode(value, object);
				second.encode(value, object);
				return object;
			}, json -> constructor.apply(
					first.field().decode(json.getAsJsonObject()),
					second.field().decode(json.getAsJsonObject())));
		}
	}
}
