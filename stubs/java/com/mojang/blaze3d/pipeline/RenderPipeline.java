// Stand-in for the game's render pipeline: only its name, since nothing is rendered.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
