/*
 * Answer envelope carrying the member's header image, nickname and qr text, plus an article's
 * image and content.
 */
package com.dorraro.rccx.bean

class InviteBean(var code: Int = 0, var msg: String = "", var data: DataBean = DataBean()) {
    class DataBean(var member: Member = Member(), var article: Article = Article())
    class Member(var header_img: String = "", var nickname: String = "", var qr: String = "")
    class Article(var image: String = "", var content: String = "")
}
