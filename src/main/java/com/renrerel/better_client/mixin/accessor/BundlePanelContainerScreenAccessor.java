package com.renrerel.better_client.mixin.accessor;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// 访客类：暴露 AbstractContainerScreen 的内部字段
@Mixin(AbstractContainerScreen.class)
public interface BundlePanelContainerScreenAccessor {

    // 读取左 X 基准
    @Accessor("leftPos") int better_client$leftPos();

    // 设置左 X 基准
    @Accessor("leftPos") void better_client$leftPos(int leftPos);

    // 读取顶部 Y 基准
    @Accessor("topPos") int better_client$topPos();

    // 读取当前容器的图像宽度（像素）
    @Accessor("imageWidth") int better_client$imageWidth();
}
