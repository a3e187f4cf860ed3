package com.brinovik.bigfish;

/**
 * 购买画面：与赞赏画面相同，显示商品和价格，向服务器取得订单后支付
 */
public class OrderActivity extends BonusActivity {
}
